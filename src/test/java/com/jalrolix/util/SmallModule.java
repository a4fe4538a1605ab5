package com.jalrolix.util;

/** Main of the small jar that VSignalTest starts: says so on stderr, then sleeps args[0] ms. */
public class SmallModule {
    public static void main(String[] args) throws InterruptedException {
        System.err.println("module up " + String.join(" ", args));
        Thread.sleep(Long.parseLong(args[0]));
    }
}
