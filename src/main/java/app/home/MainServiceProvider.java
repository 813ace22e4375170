package app.home;

import com.white.light.valvora.MainActivity;

import kotlin.jvm.functions.Function0;

import app.service.ApiService;

/**
 * Supplies the ApiService held by the activity's discoverHolder, so callers can fetch it lazily
 * instead of at construction.
 */
public final class MainServiceProvider implements Function0 {
    public final MainActivity activity;

    public MainServiceProvider(MainActivity activity) {
        this.activity = activity;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        MainActivity mainActivity = activity;
        boolean flag = MainActivity.flag;
        return (ApiService) mainActivity.discoverHolder.getValue();
    }
}
