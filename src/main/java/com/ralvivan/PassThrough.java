package com.ralvivan;

public class PassThrough {
    /**
     * Returns the same reference it was given.
     */
    public CommandValue apply(CommandValue v) {
        return v;
    }
}
