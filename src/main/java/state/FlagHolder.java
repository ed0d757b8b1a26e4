package state;

/**
 * Holds flags; flags[0] is the ready flag.
 */
public class FlagHolder {
    public boolean[] flags;
}
