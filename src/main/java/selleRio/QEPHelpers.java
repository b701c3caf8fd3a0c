package selleRio;

public class QEPHelpers {

    // the first array followed by the second; a null side counts as absent
    public static String[] concat(String[] first, String[] second) {
        // Both null gives null; one null returns the other array itself, not a copy.
        if (first == null)
            return second;
        if (second == null)
            return first;
        String[] both = new String[first.length + second.length];
        System.arraycopy(first, 0, both, 0, first.length);
        System.arraycopy(second, 0, both, first.length, second.length);
        return both;
    }
}
