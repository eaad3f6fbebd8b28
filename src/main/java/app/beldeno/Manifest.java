package app.beldeno;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {

    /**
     * Full permission names, prefixed with the app package, for code that needs them as strings.
     */
    public static final class permission {
        public static final String MAPS_RECEIVE = "app.beldeno.permission.MAPS_RECEIVE";
        public static final String C2D_MESSAGE = "app.beldeno.permission.C2D_MESSAGE";
    }

}
