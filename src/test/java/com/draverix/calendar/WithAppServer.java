/*
 * Before any test in a subclass runs, a local server is started once and its base address is
 * stored in calendar.server. After each test the class waits for background tasks, and after the
 * last test it stops the servers and removes the property.
 */
package com.draverix.calendar;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;

import app.calendar.server.AppServer;

/**
 * Base of the test classes whose jobs reach the app's servers: the stand-in server runs on this
 * machine for the whole class, and calendar.server points the app's requests at it.
 */
public abstract class WithAppServer {

    @BeforeClass
    public static void startServer() {
        // AppServer.start() returns the base address that the property carries.
        System.setProperty("calendar.server", AppServer.start());
    }

    /** The test's own background fetches end within it. */
    @After
    public void awaitTasks() throws Exception {
        // Waiting here keeps one test's late fetch from running into the next test's setup or
        // assertions.
        Await.tasksDone();
    }

    @AfterClass
    public static void stopServer() {
        AppServer.stopAll();
        // Clearing the property means classes that do not extend this base do not reach a server
        // that has already stopped.
        System.clearProperty("calendar.server");
    }
}
