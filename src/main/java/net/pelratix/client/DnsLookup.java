package net.pelratix.client;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.concurrent.Callable;

/** The probe's actual work: can this machine resolve the game's host? */
public final class DnsLookup implements Callable<Boolean> {
    @Override
    public Boolean call() throws UnknownHostException {
        // An unresolved name throws UnknownHostException, which the probe counts as not resolving.
        InetAddress[] addresses = InetAddress.getAllByName("game.example");
        return addresses.length != 0;
    }
}
