/*
 * Holds fixed integer resource ids for attribute definitions, written as literal constants so
 * callers can pass them wherever an attr id is expected.
 */
package tree;

/**
 * Contains the app attr defs.
 */
public final class AttrRes {
    /**
     * Values are literal hex ints, so each id here is fixed at compile time.
     */
    public static final int alpha = (int) 0x7f030027;
    public static final int font = (int) 0x7f030073;
    public static final int fontProviderAuthority = (int) 0x7f030075;
    public static final int fontProviderCerts = (int) 0x7f030076;
    public static final int fontProviderFetchStrategy = (int) 0x7f030077;
    public static final int fontProviderFetchTimeout = (int) 0x7f030078;
    public static final int fontProviderPackage = (int) 0x7f030079;
    public static final int fontProviderQuery = (int) 0x7f03007a;
    public static final int fontStyle = (int) 0x7f03007b;
    public static final int fontVariationSettings = (int) 0x7f03007c;
    public static final int fontWeight = (int) 0x7f03007d;
    public static final int ttcIndex = (int) 0x7f030103;
}
