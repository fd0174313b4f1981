// Stand-in for the hosting platform's resource manager: gives back the source text.
package kd.bos.dataentity.resource;

public class ResManager {

    public static String loadKDString(String text, String key, String app, Object... args) {
        return text;
    }
}
