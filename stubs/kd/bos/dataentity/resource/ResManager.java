package kd.bos.dataentity.resource;

/**
 * Stand-in for the platform's ResManager: answers the text as given, untranslated.
 */
public class ResManager {

    public static String loadKDString(String text, String resourceId, String project) {
        return text;
    }
}
