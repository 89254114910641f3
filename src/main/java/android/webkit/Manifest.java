package android.webkit;

public final class Manifest
{
        
    /**
     * Permission names are kept here as compile-time string constants.
     */
    public static final class permission
    {
        
        /**
         * Permission to receive Intents used by the Google Cloud to Device messaging service.
         */
        public static final String C2D_MESSAGE = "com.taltatia.FishOutOfWater.permission.C2D_MESSAGE";
    }
}
