package com.garvalin.maternalaid.support;

import backend.BackendServer;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * Starts the backend replacement (stubs/server) once for the test JVM and points the app at it:
 * SignHttpURLHelper reads the system property maternalaid.api in its static initializer, and under
 * Robolectric app classes keep their static state across test classes, so the property is set here,
 * before any test (and so any app class) runs. Registered as a surefire listener in pom.xml.
 */
public class BackendListener extends RunListener {

    @Override
    public void testRunStarted(Description description) throws Exception {
        BackendServer server = BackendServer.startOnce();
        System.setProperty("maternalaid.api", server.apiUrl());
    }
}
