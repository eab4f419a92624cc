/*
 * Starts an adapter from argument strings against a StandIns server, then checks through the
 * server's record of adapter start-1 that it registered with the expected title, type, interval
 * and capabilities, kept polling, and wrote its log into a temporary folder.
 */
package com.obmevia.rqm.adapter.fusion;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AdapterStartTest {
    @TempDir
    Path logs;

    @Test
    void startLogsInRegistersAndPolls() throws Exception {
        try (StandIns server = new StandIns()) {
            StandIns.startAdapter(server.adapterArgs("start-1", logs));
            final String adapterUrl = StandIns.PROJECT_URL + "/adapter/start-1";
            // The heartbeat is taken as the sign that the adapter has both registered and polled
            // at least once.
            StandIns.await(() -> StandIns.value(server.get(adapterUrl), "qmadapter:heartbeat") != null,
                    "the adapter to register and poll");

            final String registration = server.get(adapterUrl);
            assertEquals("start-1", StandIns.value(registration, "dc:title"));
            assertEquals(EpAdapterInformation.ADAPTER_TYPE, StandIns.value(registration, "qmadapter:type"));
            // The interval is registered in seconds, so polls come about one second apart.
            assertEquals("1", StandIns.value(registration, "qmadapter:pollingInterval"));
            assertTrue(registration.contains("<qmadapter:capability>IMPORT</qmadapter:capability>"
                    + "<qmadapter:capability>EXECUTE</qmadapter:capability>"));
            final long first = Long.parseLong(StandIns.value(registration, "qmadapter:heartbeat"));
            // A later, larger heartbeat shows the polling thread is still running after the first
            // poll.
            StandIns.await(() -> Long.parseLong(StandIns.value(server.get(adapterUrl), "qmadapter:heartbeat")) > first,
                    "the heartbeat to move");
            assertTrue(Files.readString(logs.resolve(EpAdapter.JAR_STRING + ".log")).contains("Starting adapter...."));
        }
    }
}
