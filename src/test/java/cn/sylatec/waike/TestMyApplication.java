package cn.sylatec.waike;

/**
 * The app as Robolectric starts it (picked by its name). The VM reports itself as Dalvik, as on a
 * device, so Retrofit hands its answers to the main looper instead of calling back on OkHttp's thread.
 */
public class TestMyApplication extends MyApplication {
    static {
        System.setProperty("java.vm.name", "Dalvik");
    }
}
