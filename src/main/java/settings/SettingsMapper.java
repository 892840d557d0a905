package settings;

public final class SettingsMapper {
    // Stored values count from 1, indices and case numbers from 0.
    public static int ordinal(int value) {
        return value - 1;
    }
}
