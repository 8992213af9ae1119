package com.siemens.playoutsdk;

/**
 * This helper class can be used to setup and get the correct api interface for
 * different kind of access level. For example the generic interface uses all
 * generic method while the SRTL interface uses only the methods of SRTL.
 *
 * You have to call one of the setup methods, e.g. {@link #setupMobilyInterface(GenericInterface.CommonErrorHandleInterface)}
 * or {@link #setupSrtlInterface(GenericInterface.CommonErrorHandleInterface)}, before you can use any api functions.
 *
 * After that you can use any member of the {@link GenericInterface} class to do api calls and use the error handling
 * interface to handle errors.
 */
public abstract class PlayoutSdk {

    /**
     * Holds the single active interface; it stays null until one of the setup methods runs, so
     * getCurrentInterface returns null and every typed getter returns null before setup.
     */
    private static GenericInterface sInterface;


    /**
     * Call this to setup Interface for Mobily with the given error interface.
     */
    public static void setupMobilyInterface(GenericInterface.CommonErrorHandleInterface errorInterface) {
        // Each setup call replaces whatever interface was active before, so only the most recent
        // setup is in effect; callers still holding the old instance keep talking to it.
        sInterface = new MobilyInterface(errorInterface);
    }

    /**
     * Call this to setup the Product Interface with the given error interface.
     */
    public static void setupProductInterface(GenericInterface.CommonErrorHandleInterface errorInterface) {
        sInterface = new ProductInterface(errorInterface);
    }

    /**
     * Call this to setup Interface for Ditto with the given error interface.
     */
    public static void setupDittoInterface(GenericInterface.CommonErrorHandleInterface errorInterface) {
        sInterface = new DittoInterface(errorInterface);
    }

    /**
     * Call this to setup Interface for Mobilyv2 with the given error interface.
     */
    public static void setupMobilyv2Interface(GenericInterface.CommonErrorHandleInterface errorInterface) {
        sInterface = new Mobilyv2Interface(errorInterface);
    }

    /**
     * Call this to setup Interface for SRTL with the given error interface.
     */
    public static void setupSrtlInterface(GenericInterface.CommonErrorHandleInterface errorInterface) {
        sInterface = new SrtlInterface(errorInterface);
    }

    /**
     *  Call this to setup HDMI stick demo interface
     */
    public static void setupDemoHdmiStickInterface(GenericInterface.CommonErrorHandleInterface errorInterface) {
        sInterface = new DemoHdmiStickInterface(errorInterface);
    }

    /**
     *  Call this to setup HDMI stick product Interface
     */
    public static void setupHdmiStickProductInterface(GenericInterface.CommonErrorHandleInterface errorInterface) {
        sInterface = new HdmiStickProductInterface(errorInterface);
    }



    /**
     * Using this if and only if you know you are using Mobily interface or it could lead to an exception.
     * Useful if you require some Mobily specific methods
     */
    public static MobilyInterface getMobily(){
        // The cast throws ClassCastException when another setup method was used last; before any
        // setup it returns null instead of throwing.
        return (MobilyInterface) sInterface;
    }

    /**
     * Using this if and only if you know you are using ProductInterface or it could lead to an exception.
     * Useful if you require some ProductInterface specific methods
     */
    public static ProductInterface getProduct(){
        return (ProductInterface) sInterface;
    }

    /**
     * Using this if and only if you know you are using DittoInterface or it could lead to an exception.
     * Useful if you require some DittoInterface specific methods
     */
    public static DittoInterface getDitto(){
        return (DittoInterface) sInterface;
    }

    /**
     * Using this if and only if you know you are using Mobilyv2Interface or it could lead to an exception.
     */
    public static Mobilyv2Interface getMobilyv2Interface() {
        return (Mobilyv2Interface) sInterface;
    }

    /**
     * Using this if and only if you know you are using SrtlInterface or it could lead to an exception.
     * Useful if you require some SRTL specific methods
     */
    public static SrtlInterface getSrtlInterface(){
        // The cast succeeds only when setupSrtlInterface was the last setup call; otherwise it
        // throws ClassCastException.
        return (SrtlInterface) sInterface;
    }

    /**
     * Using this if and only if you know you are using DemoHdmiStickInterface or it could lead to exception.
     */
    public static DemoHdmiStickInterface getDemoHdmiStickInterface() {
        return (DemoHdmiStickInterface) sInterface;
    }

    /**
     * Using this if and only if you know you are using HdmiStickProductInterface or it could lead to exception.
     */
    public static HdmiStickProductInterface getHdmiStickProductInterface() {
        return (HdmiStickProductInterface) sInterface;
    }

    /**
     * Use this method to get the reference of the current interface.
     *
     * For normal usage try to get the reference of the interface via its name.
     *
     * @return reference of the current interface
     */
    public static GenericInterface getCurrentInterface(){
        // Returns the active instance without a cast, so this is the one getter that never throws
        // for a mismatched setup.
        return sInterface;
    }

}
