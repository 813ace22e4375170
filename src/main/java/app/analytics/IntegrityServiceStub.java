package app.analytics;

public abstract class IntegrityServiceStub extends BinderBase implements IntegrityService {
    public static final int FLAG_DEFAULT = 0;

    /**
     * Constructed with a null descriptor.
     */
    protected IntegrityServiceStub() {
        super((String) null);
    }
}
