package com.miletro.coretech.newrelic.api;

public final class R {
    private R() { }
}
