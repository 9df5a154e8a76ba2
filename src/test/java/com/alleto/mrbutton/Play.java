/*
 * Runs a script of AndroidHost commands against the game, one line per command, and writes output
 * under the out directory. Before starting, it picks the score server from the server property:
 * off points at a port with no listener, a loopback URL is used as given, and anything else starts
 * a local ScoreServer.
 */
package com.alleto.mrbutton;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start command: mvn -q test -Dtest=Play -Dscript=examples/menu.txt -Dout=target/play [-Dqualifiers=..] [-Dserver=off|URL] */
@RunWith(RobolectricTestRunner.class)
public class Play {
    @Rule
    public AndroidHost host = new AndroidHost(new File(System.getProperty("out", "target/play")));

    @Test
    public void play() throws Exception {
        // The qualifiers are set before host.start, so the game starts with the chosen screen.
        RuntimeEnvironment.setQualifiers(System.getProperty("qualifiers", "w320dp-h470dp-port"));
        String server = System.getProperty("server", "");
        if ("off".equals(server)) {
            // Binds a free port and closes it, leaving a port where no server listens.
            try (ServerSocket s = new ServerSocket(0)) {
                server = "http://127.0.0.1:" + s.getLocalPort();
            }
        } else if (!server.startsWith("http://127.0.0.1:")) {
            // Any value that is not a loopback URL, the empty default included, starts a new
            // ScoreServer on a free port for this run.
            server = "http://127.0.0.1:" + scoreserver.ScoreServer.start(0).getAddress().getPort();
        }
        System.setProperty("scores.server", server);
        host.log("screen " + RuntimeEnvironment.getQualifiers() + ", score server " + System.getProperty("scores.server")
                + ("off".equals(System.getProperty("server")) ? " (stopped)" : ""));
        host.start();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("script", "examples/menu.txt")))) {
            host.run(line);
        }
    }
}
