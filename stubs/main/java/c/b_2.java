// Stand-in for the Android support library's activity-result callback (not served here).
package c;

public interface b_2 {
    void a(Object result);
}
