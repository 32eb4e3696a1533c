package com.taltator.addapptr;

/** The reward a user earned by watching a rewarded ad, as the network names it. */
public class AATKitReward {
    private final String name;
    private final String value;

    public AATKitReward(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
