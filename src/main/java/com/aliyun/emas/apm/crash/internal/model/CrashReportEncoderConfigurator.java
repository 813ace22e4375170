/*
 * Turns a crash report object graph into encoded output with the Firebase encoders library,
 * mapping each getter onto a named field. configure registers one stateless singleton encoder per
 * report type, once under the nested interface in CrashAnalysisReport and once under its Impl
 * class, so either class resolves to the same encoder. Encoding starts at
 * CrashAnalysisReportEncoder. Each ctx.add of a nested object goes back to the context, which
 * picks the encoder registered for that object's class and works down through sessions, events,
 * execution data, threads and frames. configure has to be applied to the EncoderConfig before any
 * report is encoded, because nested values reach their encoders only through those registrations.
 */
package com.aliyun.emas.apm.crash.internal.model;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;
import com.google.firebase.encoders.config.Configurator;
import com.google.firebase.encoders.config.EncoderConfig;

import java.io.IOException;

/** @see CrashAnalysisReport */
public final class CrashReportEncoderConfigurator implements Configurator {

  /**
   * The one configurator object to hand to an encoder builder; it holds no fields, so reusing it
   * for several builders gives each the same registrations.
   */
  public static final Configurator INSTANCE = new CrashReportEncoderConfigurator();

  /**
   * Private, so outside code gets this configurator only through INSTANCE.
   */
  private CrashReportEncoderConfigurator() {
  }

  /**
   * Registers every encoder twice: under the nested interface type and under its Impl class. When
   * the context looks an encoder up by an object's runtime class, that class is the Impl, not the
   * interface, so dropping either line of a pair can leave values of that type with no encoder.
   * Each call names a different class literal, so no registration here replaces another. Adding a
   * new report type means adding both lines and a matching encoder class below.
   */
  @Override
  public void configure(EncoderConfig configurator) {
    // Root of the graph: whichever of these two classes is encoded first starts the whole pass
    // through CrashAnalysisReportEncoder.
    configurator.registerEncoder(CrashAnalysisReport.class, CrashAnalysisReportEncoder.INSTANCE);
    configurator.registerEncoder(CrashAnalysisReportImpl.class, CrashAnalysisReportEncoder.INSTANCE);
    // Sub-objects reached from fields of the report root follow, each paired with the same
    // singleton under both keys.
    configurator.registerEncoder(CrashAnalysisReport.Sdk.class, SdkEncoder.INSTANCE);
    configurator.registerEncoder(SdkImpl.class, SdkEncoder.INSTANCE);
    configurator.registerEncoder(CrashAnalysisReport.App.class, AppEncoder.INSTANCE);
    configurator.registerEncoder(AppImpl.class, AppEncoder.INSTANCE);
    configurator.registerEncoder(CrashAnalysisReport.Device.class, DeviceEncoder.INSTANCE);
    configurator.registerEncoder(DeviceImpl.class, DeviceEncoder.INSTANCE);
    configurator.registerEncoder(CrashAnalysisReport.User.class, UserEncoder.INSTANCE);
    configurator.registerEncoder(UserImpl.class, UserEncoder.INSTANCE);
    configurator.registerEncoder(CrashAnalysisReport.Network.class, NetworkEncoder.INSTANCE);
    configurator.registerEncoder(NetworkImpl.class, NetworkEncoder.INSTANCE);
    // Session, its log and its event types; SessionEncoder adds log and events values, and the
    // context routes them to these entries by class.
    configurator.registerEncoder(CrashAnalysisReport.Session.class, SessionEncoder.INSTANCE);
    configurator.registerEncoder(SessionImpl.class, SessionEncoder.INSTANCE);
    configurator.registerEncoder(CrashAnalysisReport.Session.Log.class, SessionLogEncoder.INSTANCE);
    configurator.registerEncoder(SessionLogImpl.class, SessionLogEncoder.INSTANCE);
    configurator.registerEncoder(CrashAnalysisReport.Session.Event.class, SessionEventEncoder.INSTANCE);
    configurator.registerEncoder(SessionEventImpl.class, SessionEventEncoder.INSTANCE);
    // Application data nested inside an event and the execution data nested inside that. The
    // registry is flat, so nesting depth plays no part in lookup.
    configurator.registerEncoder(CrashAnalysisReport.Session.Event.Application.class, EventApplicationEncoder.INSTANCE);
    configurator.registerEncoder(EventApplicationImpl.class, EventApplicationEncoder.INSTANCE);
    configurator.registerEncoder(
        CrashAnalysisReport.Session.Event.Application.Execution.class,
        ApplicationExecutionEncoder.INSTANCE);
    configurator.registerEncoder(
        ApplicationExecutionImpl.class,
        ApplicationExecutionEncoder.INSTANCE);
    // Threads and their frames; ThreadFrameEncoder is also the one a frame finds when it sits
    // under an exception, because lookup is by class, not by position.
    configurator.registerEncoder(
        CrashAnalysisReport.Session.Event.Application.Execution.Thread.class,
        ExecutionThreadEncoder.INSTANCE);
    configurator.registerEncoder(
        ExecutionThreadImpl.class,
        ExecutionThreadEncoder.INSTANCE);
    configurator.registerEncoder(
        CrashAnalysisReport.Session.Event.Application.Execution.Thread.Frame.class,
        ThreadFrameEncoder.INSTANCE);
    configurator.registerEncoder(
        ThreadFrameImpl.class,
        ThreadFrameEncoder.INSTANCE);
    // Exception details found under execution data; its causedBy value is resolved through this
    // same registry.
    configurator.registerEncoder(
        CrashAnalysisReport.Session.Event.Application.Execution.Exception.class,
        ExecutionExceptionEncoder.INSTANCE);
    configurator.registerEncoder(
        ExecutionExceptionImpl.class,
        ExecutionExceptionEncoder.INSTANCE);
    // ApplicationExitInfo is nested directly under CrashAnalysisReport and not under Execution,
    // yet ApplicationExecutionEncoder adds it as appExitInfo. The flat registry finds it wherever
    // it appears.
    configurator.registerEncoder(
        CrashAnalysisReport.ApplicationExitInfo.class,
        ApplicationExitInfoEncoder.INSTANCE);
    configurator.registerEncoder(
        ApplicationExitInfoImpl.class,
        ApplicationExitInfoEncoder.INSTANCE);
    // Build id mappings added by ApplicationExitInfoEncoder under buildIdMappingForArch.
    configurator.registerEncoder(
        CrashAnalysisReport.ApplicationExitInfo.BuildIdMappingForArch.class,
        BuildIdMappingEncoder.INSTANCE);
    configurator.registerEncoder(
        BuildIdMappingImpl.class,
        BuildIdMappingEncoder.INSTANCE);
    // File payload container and the file entries inside it.
    configurator.registerEncoder(
        CrashAnalysisReport.FilesPayload.class,
        FilesPayloadEncoder.INSTANCE);
    configurator.registerEncoder(
        FilesPayloadImpl.class,
        FilesPayloadEncoder.INSTANCE);
    configurator.registerEncoder(
        CrashAnalysisReport.FilesPayload.File.class,
        FilesPayloadFileEncoder.INSTANCE);
    configurator.registerEncoder(
        FilesPayloadFileImpl.class,
        FilesPayloadFileEncoder.INSTANCE);
    // Payload type whose only field is traceFile.
    configurator.registerEncoder(
        CrashAnalysisReport.AnrPayload.class,
        AnrPayloadEncoder.INSTANCE);
    configurator.registerEncoder(
        AnrPayloadImpl.class,
        AnrPayloadEncoder.INSTANCE);
    // Key/value attribute type; EventApplicationEncoder adds values under customAttributes and
    // internalKeys, which resolve by class like any other.
    configurator.registerEncoder(
        CrashAnalysisReport.CustomAttribute.class,
        CustomAttributeEncoder.INSTANCE);
    configurator.registerEncoder(
        CustomAttributeImpl.class,
        CustomAttributeEncoder.INSTANCE);
    // Process details; EventApplicationEncoder adds two separate fields, currentProcessDetails and
    // appProcessDetails, and both go through whichever encoder matches their class.
    configurator.registerEncoder(
        CrashAnalysisReport.Session.Event.Application.ProcessDetails.class,
        ProcessDetailsEncoder.INSTANCE);
    configurator.registerEncoder(
        ProcessDetailsImpl.class,
        ProcessDetailsEncoder.INSTANCE);
    // Event-level Device is a different nested type from the report-level Device registered above,
    // so the two keys do not collide and each maps to its own encoder.
    configurator.registerEncoder(
        CrashAnalysisReport.Session.Event.Device.class,
        EventDeviceEncoder.INSTANCE);
    configurator.registerEncoder(
        EventDeviceImpl.class,
        EventDeviceEncoder.INSTANCE);
    // Memory statistics attached to an event.
    configurator.registerEncoder(
        CrashAnalysisReport.Session.Event.Memory.class,
        MemoryEncoder.INSTANCE);
    configurator.registerEncoder(
        MemoryImpl.class,
        MemoryEncoder.INSTANCE);
    // Rollout state, then the assignments and variants nested under it; this chain ends the
    // registrations.
    configurator.registerEncoder(
        CrashAnalysisReport.Session.Event.RolloutsState.class,
        RolloutsStateEncoder.INSTANCE);
    configurator.registerEncoder(
        RolloutsStateImpl.class,
        RolloutsStateEncoder.INSTANCE);
    configurator.registerEncoder(
        CrashAnalysisReport.Session.Event.RolloutAssignment.class,
        RolloutAssignmentEncoder.INSTANCE);
    configurator.registerEncoder(
        RolloutAssignmentImpl.class,
        RolloutAssignmentEncoder.INSTANCE);
    configurator.registerEncoder(
        CrashAnalysisReport.Session.Event.RolloutAssignment.RolloutVariant.class,
        RolloutVariantEncoder.INSTANCE);
    configurator.registerEncoder(
        RolloutVariantImpl.class,
        RolloutVariantEncoder.INSTANCE);
  }

  /**
   * Top-level encoder: writes the report's identifiers, its sub-objects, its time fields, the
   * payload and the sample rate in one pass.
   */
  public static final class CrashAnalysisReportEncoder implements ObjectEncoder {
    /**
     * Package-private singleton used by configure. The class has no instance fields, only static
     * descriptors, so one object serves every call.
     */
    static final CrashAnalysisReportEncoder INSTANCE = new CrashAnalysisReportEncoder();

    /**
     * The strings given to FieldDescriptor.of are the keys in the output. Changing a string
     * changes the encoded format, while renaming the Java constant changes nothing outside this
     * class.
     */
    private static final FieldDescriptor protocolVersionDescriptor = FieldDescriptor.of("protocolVersion");
    private static final FieldDescriptor platformDescriptor = FieldDescriptor.of("platform");
    private static final FieldDescriptor eventIdDescriptor = FieldDescriptor.of("eventId");
    private static final FieldDescriptor utdidDescriptor = FieldDescriptor.of("utdid");
    private static final FieldDescriptor sessionIdDescriptor = FieldDescriptor.of("sessionId");
    private static final FieldDescriptor uuidDescriptor = FieldDescriptor.of("uuid");
    private static final FieldDescriptor sdkDescriptor = FieldDescriptor.of("sdk");
    private static final FieldDescriptor appDescriptor = FieldDescriptor.of("app");
    private static final FieldDescriptor deviceDescriptor = FieldDescriptor.of("device");
    private static final FieldDescriptor userDescriptor = FieldDescriptor.of("user");
    private static final FieldDescriptor networkDescriptor = FieldDescriptor.of("network");
    private static final FieldDescriptor eventTimeDescriptor = FieldDescriptor.of("eventTime");
    private static final FieldDescriptor clientTimeDescriptor = FieldDescriptor.of("clientTime");
    private static final FieldDescriptor launchTimeDescriptor = FieldDescriptor.of("launchTime");
    private static final FieldDescriptor payloadDescriptor = FieldDescriptor.of("payload");
    private static final FieldDescriptor sampleRateDescriptor = FieldDescriptor.of("sampleRate");

    private CrashAnalysisReportEncoder() {
    }

    /**
     * Adds sixteen fields in a fixed order, straight from the getters with no null checks. A null
     * result is passed to the context as is. An IOException from any add ends the pass, and the
     * fields added before it stay added.
     */
    public void encodeReport(CrashAnalysisReport report, ObjectEncoderContext ctx) throws IOException {
      ctx.add(protocolVersionDescriptor, report.getProtocolVersion());
      ctx.add(platformDescriptor, report.getPlatform());
      ctx.add(eventIdDescriptor, report.getEventId());
      ctx.add(utdidDescriptor, report.getUtdid());
      ctx.add(sessionIdDescriptor, report.getSessionId());
      ctx.add(uuidDescriptor, report.getUuid());
      // Sub-objects added from here on are encoded through whichever encoder configure registered
      // for their runtime class.
      ctx.add(sdkDescriptor, report.getSdk());
      ctx.add(appDescriptor, report.getApp());
      ctx.add(deviceDescriptor, report.getDevice());
      ctx.add(userDescriptor, report.getUser());
      ctx.add(networkDescriptor, report.getNetwork());
      ctx.add(eventTimeDescriptor, report.getEventTime());
      ctx.add(clientTimeDescriptor, report.getClientTime());
      ctx.add(launchTimeDescriptor, report.getLaunchTime());
      // The payload is resolved by class like any nested value, so its shape in the output depends
      // on what getPayload returns.
      ctx.add(payloadDescriptor, report.getPayload());
      ctx.add(sampleRateDescriptor, report.getSampleRate());
    }

    /**
     * Adapts the untyped ObjectEncoder signature to encodeReport. The casts throw
     * ClassCastException for any arguments other than a CrashAnalysisReport and an
     * ObjectEncoderContext.
     */
    @Override
    public void encode(Object o, Object ctx) throws IOException {
      encodeReport((CrashAnalysisReport) o, (ObjectEncoderContext) ctx);
    }

  }

  /**
   * Encodes the report's Sdk section as two plain fields.
   */
  public static final class SdkEncoder implements ObjectEncoder {
    static final SdkEncoder INSTANCE = new SdkEncoder();

    private static final FieldDescriptor nameDescriptor = FieldDescriptor.of("name");
    private static final FieldDescriptor versionDescriptor = FieldDescriptor.of("version");

    private SdkEncoder() {
    }

    /**
     * Writes name before version. The version key here is a separate descriptor from the version
     * keys in AppEncoder and DeviceEncoder, so the three never interfere.
     */
    public void encodeSdk(CrashAnalysisReport.Sdk sdk, ObjectEncoderContext ctx) throws IOException {
      ctx.add(nameDescriptor, sdk.getName());
      ctx.add(versionDescriptor, sdk.getVersion());
    }

    /**
     * Casts to the Sdk interface, so any registered class that implements it is accepted, and
     * anything else fails with ClassCastException.
     */
    @Override
    public void encode(Object o, Object ctx) throws IOException {
      encodeSdk((CrashAnalysisReport.Sdk) o, (ObjectEncoderContext) ctx);
    }

  }

  /**
   * Encodes the report's App section.
   */
  public static final class AppEncoder implements ObjectEncoder {
    static final AppEncoder INSTANCE = new AppEncoder();

    /**
     * Each encoder declares its own private descriptors, so repeating names such as name and
     * version across classes is harmless.
     */
    private static final FieldDescriptor nameDescriptor = FieldDescriptor.of("name");
    private static final FieldDescriptor versionDescriptor = FieldDescriptor.of("version");
    private static final FieldDescriptor buildDescriptor = FieldDescriptor.of("build");
    private static final FieldDescriptor channelDescriptor = FieldDescriptor.of("channel");
    private static final FieldDescriptor debuggableDescriptor = FieldDescriptor.of("debuggable");
    private static final FieldDescriptor developmentPlatformDescriptor = FieldDescriptor.of("developmentPlatform");
    private static final FieldDescriptor developmentPlatformVersionDescriptor = FieldDescriptor.of("developmentPlatformVersion");

    private AppEncoder() {
    }

    /**
     * Seven fields in a fixed order. debuggable and both development platform values are always
     * added; nothing here filters them out.
     */
    public void encodeApp(CrashAnalysisReport.App app, ObjectEncoderContext ctx) throws IOException {
      ctx.add(nameDescriptor, app.getName());
      ctx.add(versionDescriptor, app.getVersion());
      ctx.add(buildDescriptor, app.getBuild());
      ctx.add(channelDescriptor, app.getChannel());
      ctx.add(debuggableDescriptor, app.getDebuggable());
      ctx.add(developmentPlatformDescriptor, app.getDevelopmentPlatform());
      ctx.add(developmentPlatformVersionDescriptor, app.getDevelopmentPlatformVersion());
    }

    /**
     * Same cast-and-delegate bridge as the other encoders, here into encodeApp.
     */
    @Override
    public void encode(Object o, Object ctx) throws IOException {
      encodeApp((CrashAnalysisReport.App) o, (ObjectEncoderContext) ctx);
    }

  }

  /**
   * Encodes the report-level Device section, not the event-level one handled by
   * EventDeviceEncoder.
   */
  public static final class DeviceEncoder implements ObjectEncoder {
    static final DeviceEncoder INSTANCE = new DeviceEncoder();

    /**
     * Fifteen descriptors, each used once by encodeDevice below.
     */
    private static final FieldDescriptor brandDescriptor = FieldDescriptor.of("brand");
    private static final FieldDescriptor modelDescriptor = FieldDescriptor.of("model");
    private static final FieldDescriptor osDescriptor = FieldDescriptor.of("os");
    private static final FieldDescriptor versionDescriptor = FieldDescriptor.of("version");
    private static final FieldDescriptor languageDescriptor = FieldDescriptor.of("language");
    private static final FieldDescriptor resolutionDescriptor = FieldDescriptor.of("resolution");
    private static final FieldDescriptor archDescriptor = FieldDescriptor.of("arch");
    private static final FieldDescriptor coresDescriptor = FieldDescriptor.of("cores");
    private static final FieldDescriptor ramDescriptor = FieldDescriptor.of("ram");
    private static final FieldDescriptor diskSpaceDescriptor = FieldDescriptor.of("diskSpace");
    private static final FieldDescriptor simulatorDescriptor = FieldDescriptor.of("simulator");
    private static final FieldDescriptor stateDescriptor = FieldDescriptor.of("state");
    private static final FieldDescriptor manufacturerDescriptor = FieldDescriptor.of("manufacturer");
    private static final FieldDescriptor modelClassDescriptor = FieldDescriptor.of("modelClass");
    private static final FieldDescriptor jailbrokenDescriptor = FieldDescriptor.of("jailbroken");

    private DeviceEncoder() {
    }

    /**
     * simulator and jailbroken come from is-prefixed getters, but the output keys are the
     * descriptor names, so getter names never leak into the format. The other thirteen fields are
     * added as their getters return them.
     */
    public void encodeDevice(CrashAnalysisReport.Device device, ObjectEncoderContext ctx) throws IOException {
      ctx.add(brandDescriptor, device.getBrand());
      ctx.add(modelDescriptor, device.getModel());
      ctx.add(osDescriptor, device.getOs());
      ctx.add(versionDescriptor, device.getVersion());
      ctx.add(languageDescriptor, device.getLanguage());
      ctx.add(resolutionDescriptor, device.getResolution());
      ctx.add(archDescriptor, device.getArch());
      ctx.add(coresDescriptor, device.getCores());
      ctx.add(ramDescriptor, device.getRam());
      ctx.add(diskSpaceDescriptor, device.getDiskSpace());
      ctx.add(simulatorDescriptor, device.isSimulator());
      ctx.add(stateDescriptor, device.getState());
      ctx.add(manufacturerDescriptor, device.getManufacturer());
      ctx.add(modelClassDescriptor, device.getModelClass());
      ctx.add(jailbrokenDescriptor, device.isJailbroken());
    }

    /**
     * Dispatch target for both CrashAnalysisReport.Device and DeviceImpl as registered in
     * configure.
     */
    @Override
    public void encode(Object o, Object ctx) throws IOException {
      encodeDevice((CrashAnalysisReport.Device) o, (ObjectEncoderContext) ctx);
    }

  }

  /**
   * Encodes the report's User section.
   */
  public static final class UserEncoder implements ObjectEncoder {
    static final UserEncoder INSTANCE = new UserEncoder();

    private static final FieldDescriptor idDescriptor = FieldDescriptor.of("id");
    private static final FieldDescriptor nickDescriptor = FieldDescriptor.of("nick");

    private UserEncoder() {
    }

    /**
     * Adds id then nick. The same two getters show up nowhere else in this class, so the
     * event-level user key in EventApplicationEncoder is resolved by its own value's class.
     */
    public void encodeUser(CrashAnalysisReport.User user, ObjectEncoderContext ctx) throws IOException {
      ctx.add(idDescriptor, user.getId());
      ctx.add(nickDescriptor, user.getNick());
    }

    /**
     * Bridges the untyped encode call into encodeUser.
     */
    @Override
    public void encode(Object o, Object ctx) throws IOException {
      encodeUser((CrashAnalysisReport.User) o, (ObjectEncoderContext) ctx);
    }

  }

  /**
   * Encodes the report's Network section.
   */
  public static final class NetworkEncoder implements ObjectEncoder {
    static final NetworkEncoder INSTANCE = new NetworkEncoder();

    private static final FieldDescriptor carrierDescriptor = FieldDescriptor.of("carrier");
    private static final FieldDescriptor accessDescriptor = FieldDescriptor.of("access");

    private NetworkEncoder() {
    }

    /**
     * carrier then access, both passed through unchanged.
     */
    public void encodeNetwork(CrashAnalysisReport.Network network, ObjectEncoderContext ctx) throws IOException {
      ctx.add(carrierDescriptor, network.getCarrier());
      ctx.add(accessDescriptor, network.getAccess());
    }

    /**
     * Bridges the untyped encode call into encodeNetwork.
     */
    @Override
    public void encode(Object o, Object ctx) throws IOException {
      encodeNetwork((CrashAnalysisReport.Network) o, (ObjectEncoderContext) ctx);
    }

  }

  /**
   * Encodes a session: its identity and time span, the crashed flag, and the nested log and
   * events.
   */
  public static final class SessionEncoder implements ObjectEncoder {
    static final SessionEncoder INSTANCE = new SessionEncoder();

    /**
     * The key is identifier, while encodeSession reads it from getIdentifierUtf8Bytes, so the
     * output key and the getter name differ on purpose of this mapping.
     */
    private static final FieldDescriptor identifierDescriptor = FieldDescriptor.of("identifier");
    private static final FieldDescriptor startedAtDescriptor = FieldDescriptor.of("startedAt");
    private static final FieldDescriptor endedAtDescriptor = FieldDescriptor.of("endedAt");
    private static final FieldDescriptor crashedDescriptor = FieldDescriptor.of("crashed");
    private static final FieldDescriptor logDescriptor = FieldDescriptor.of("log");
    private static final FieldDescriptor eventsDescriptor = FieldDescriptor.of("events");

    private SessionEncoder() {
    }

    /**
     * Six fields. log and events are handed to the context, which finds their encoders through the
     * registrations for Session.Log and Session.Event and their Impl classes. A null log or events
     * value reaches the context unchanged.
     */
    public void encodeSession(CrashAnalysisReport.Session session, ObjectEncoderContext ctx) throws IOException {
      ctx.add(identifierDescriptor, session.getIdentifierUtf8Bytes());
      ctx.add(startedAtDescriptor, session.getStartedAt());
      ctx.add(endedAtDescriptor, session.getEndedAt());
      ctx.add(crashedDescriptor, session.isCrashed());
      ctx.add(logDescriptor, session.getLog());
      ctx.add(eventsDescriptor, session.getEvents());
    }

    /**
     * Bridges the untyped encode call into encodeSession.
     */
    @Override
    public void encode(Object o, Object ctx) throws IOException {
      encodeSession((CrashAnalysisReport.Session) o, (ObjectEncoderContext) ctx);
    }

  }

  /**
   * Encodes a session log, whose only field is content.
   */
  public static final class SessionLogEncoder implements ObjectEncoder {
    static final SessionLogEncoder INSTANCE = new SessionLogEncoder();

    private static final FieldDescriptor contentDescriptor = FieldDescriptor.of("content");

    private SessionLogEncoder() {
    }

    /**
     * The whole log is a single content field, added as returned.
     */
    public void encodeLog(CrashAnalysisReport.Session.Log log, ObjectEncoderContext ctx) throws IOException {
      ctx.add(contentDescriptor, log.getContent());
    }

    /**
     * Bridges the untyped encode call into encodeLog.
     */
    @Override
    public void encode(Object o, Object ctx) throws IOException {
      encodeLog((CrashAnalysisReport.Session.Log) o, (ObjectEncoderContext) ctx);
    }

  }

  /**
   * Encodes one session event and its nested application, device, memory, logcat and rollouts
   * data.
   */
  public static final class SessionEventEncoder implements ObjectEncoder {
    static final SessionEventEncoder INSTANCE = new SessionEventEncoder();

    /**
     * Key names app and device are reused from the report root, but these descriptors belong to
     * this class alone.
     */
    private static final FieldDescriptor timestampDescriptor = FieldDescriptor.of("timestamp");
    private static final FieldDescriptor typeDescriptor = FieldDescriptor.of("type");
    private static final FieldDescriptor appDescriptor = FieldDescriptor.of("app");
    private static final FieldDescriptor deviceDescriptor = FieldDescriptor.of("device");
    private static final FieldDescriptor memoryDescriptor = FieldDescriptor.of("memory");
    private static final FieldDescriptor logcatDescriptor = FieldDescriptor.of("logcat");
    private static final FieldDescriptor rolloutsDescriptor = FieldDescriptor.of("rollouts");

    private SessionEventEncoder() {
    }

    /**
     * Seven fields. Because encoders are picked by the value's class, the app and device values
     * here can resolve to EventApplicationEncoder and EventDeviceEncoder even though the root uses
     * the same keys for its own App and Device. rollouts goes through the RolloutsState
     * registration when its value is of that type.
     */
    public void encodeEvent(CrashAnalysisReport.Session.Event event, ObjectEncoderContext ctx) throws IOException {
      ctx.add(timestampDescriptor, event.getTimestamp());
      ctx.add(typeDescriptor, event.getType());
      ctx.add(appDescriptor, event.getApp());
      ctx.add(deviceDescriptor, event.getDevice());
      ctx.add(memoryDescriptor, event.getMemory());
      ctx.add(logcatDescriptor, event.getLogcat());
      ctx.add(rolloutsDescriptor, event.getRollouts());
    }

    /**
     * Bridges the untyped encode call into encodeEvent.
     */
    @Override
    public void encode(Object o, Object ctx) throws IOException {
      encodeEvent((CrashAnalysisReport.Session.Event) o, (ObjectEncoderContext) ctx);
    }

  }

  /**
   * Encodes the application block of an event: execution data, attributes, process details,
   * orientation, user and network.
   */
  public static final class EventApplicationEncoder implements ObjectEncoder {
    static final EventApplicationEncoder INSTANCE = new EventApplicationEncoder();

    private static final FieldDescriptor executionDescriptor = FieldDescriptor.of("execution");
    private static final FieldDescriptor customAttributesDescriptor = FieldDescriptor.of("customAttributes");
    private static final FieldDescriptor internalKeysDescriptor = FieldDescriptor.of("internalKeys");
    private static final FieldDescriptor backgroundDescriptor = FieldDescriptor.of("background");
    private static final FieldDescriptor currentProcessDetailsDescriptor = FieldDescriptor.of("currentProcessDetails");
    private static final FieldDescriptor appProcessDetailsDescriptor = FieldDescriptor.of("appProcessDetails");
    private static final FieldDescriptor uiOrientationDescriptor = FieldDescriptor.of("uiOrientation");
    private static final FieldDescriptor userDescriptor = FieldDescriptor.of("user");
    private static final FieldDescriptor networkDescriptor = FieldDescriptor.of("network");

    private EventApplicationEncoder() {
    }

    /**
     * Nine fields. currentProcessDetails and appProcessDetails are separate keys that can both be
     * filled by ProcessDetailsEncoder. user and network repeat key names from the report root but
     * take whatever this event supplies.
     */
    public void encodeApplication(CrashAnalysisReport.Session.Event.Application application, ObjectEncoderContext ctx) throws IOException {
      ctx.add(executionDescriptor, application.getExecution());
      ctx.add(customAttributesDescriptor, application.getCustomAttributes());
      ctx.add(internalKeysDescriptor, application.getInternalKeys());
      ctx.add(backgroundDescriptor, application.getBackground());
      ctx.add(currentProcessDetailsDescriptor, application.getCurrentProcessDetails());
      ctx.add(appProcessDetailsDescriptor, application.getAppProcessDetails());
      ctx.add(uiOrientationDescriptor, application.getUiOrientation());
      ctx.add(userDescriptor, application.getUser());
      ctx.add(networkDescriptor, application.getNetwork());
    }

    /**
     * Bridges the untyped encode call into encodeApplication.
     */
    @Override
    public void encode(Object o, Object ctx) throws IOException {
      encodeApplication((CrashAnalysisReport.Session.Event.Application) o, (ObjectEncoderContext) ctx);
    }

  }

  /**
   * Encodes execution data: threads, exception, exit info and two payload fields.
   */
  public static final class ApplicationExecutionEncoder implements ObjectEncoder {
    static final ApplicationExecutionEncoder INSTANCE = new ApplicationExecutionEncoder();

    private static final FieldDescriptor threadsDescriptor = FieldDescriptor.of("threads");
    private static final FieldDescriptor exceptionDescriptor = FieldDescriptor.of("exception");
    private static final FieldDescriptor appExitInfoDescriptor = FieldDescriptor.of("appExitInfo");
    private static final FieldDescriptor ndkPayloadDescriptor = FieldDescriptor.of("ndkPayload");
    private static final FieldDescriptor anrPayloadDescriptor = FieldDescriptor.of("anrPayload");

    private ApplicationExecutionEncoder() {
    }

    /**
     * Five fields, each handed to the context so its registered encoder does the work. appExitInfo
     * can resolve to ApplicationExitInfoEncoder, whose type is nested under the report root.
     * Neither payload getter is checked for null.
     */
    public void encodeExecution(CrashAnalysisReport.Session.Event.Application.Execution execution, ObjectEncoderContext ctx) throws IOException {
      ctx.add(threadsDescriptor, execution.getThreads());
      ctx.add(exceptionDescriptor, execution.getException());
      ctx.add(appExitInfoDescriptor, execution.getAppExitInfo());
      ctx.add(ndkPayloadDescriptor, execution.getNdkPayload());
      ctx.add(anrPayloadDescriptor, execution.getAnrPayload());
    }

    /**
     * Bridges the untyped encode call into encodeExecution.
     */
    @Override
    public void encode(Object o, Object ctx) throws IOException {
      encodeExecution((CrashAnalysisReport.Session.Event.Application.Execution) o, (ObjectEncoderContext) ctx);
    }

  }

  /**
   * Encodes one thread: name, importance and its frames.
   */
  public static final class ExecutionThreadEncoder implements ObjectEncoder {
    static final ExecutionThreadEncoder INSTANCE = new ExecutionThreadEncoder();

    private static final FieldDescriptor nameDescriptor = FieldDescriptor.of("name");
    private static final FieldDescriptor importanceDescriptor = FieldDescriptor.of("importance");
    private static final FieldDescriptor framesDescriptor = FieldDescriptor.of("frames");

    private ExecutionThreadEncoder() {
    }

    /**
     * frames is handed to the context, which can reach ThreadFrameEncoder for each frame through
     * the registry.
     */
    public void encodeThread(CrashAnalysisReport.Session.Event.Application.Execution.Thread thread, ObjectEncoderContext ctx) throws IOException {
      ctx.add(nameDescriptor, thread.getName());
      ctx.add(importanceDescriptor, thread.getImportance());
      ctx.add(framesDescriptor, thread.getFrames());
    }

    /**
     * Bridges the untyped encode call into encodeThread.
     */
    @Override
    public void encode(Object o, Object ctx) throws IOException {
      encodeThread((CrashAnalysisReport.Session.Event.Application.Execution.Thread) o, (ObjectEncoderContext) ctx);
    }

  }

  /**
   * Encodes one stack frame.
   */
  public static final class ThreadFrameEncoder implements ObjectEncoder {
    static final ThreadFrameEncoder INSTANCE = new ThreadFrameEncoder();

    /**
     * importance also appears in the thread and process encoders; each keeps its own descriptor.
     */
    private static final FieldDescriptor pcDescriptor = FieldDescriptor.of("pc");
    private static final FieldDescriptor symbolDescriptor = FieldDescriptor.of("symbol");
    private static final FieldDescriptor fileDescriptor = FieldDescriptor.of("file");
    private static final FieldDescriptor offsetDescriptor = FieldDescriptor.of("offset");
    private static final FieldDescriptor importanceDescriptor = FieldDescriptor.of("importance");
    private static final FieldDescriptor libraryDescriptor = FieldDescriptor.of("library");

    private ThreadFrameEncoder() {
    }

    /**
     * Six fields in a fixed order, all taken unchanged from the frame's getters.
     */
    public void encodeFrame(CrashAnalysisReport.Session.Event.Application.Execution.Thread.Frame frame, ObjectEncoderContext ctx) throws IOException {
      ctx.add(pcDescriptor, frame.getPc());
      ctx.add(symbolDescriptor, frame.getSymbol());
      ctx.add(fileDescriptor, frame.getFile());
      ctx.add(offsetDescriptor, frame.getOffset());
      ctx.add(importanceDescriptor, frame.getImportance());
      ctx.add(libraryDescriptor, frame.getLibrary());
    }

    /**
     * Bridges the untyped encode call into encodeFrame.
     */
    @Override
    public void encode(Object o, Object ctx) throws IOException {
      encodeFrame((CrashAnalysisReport.Session.Event.Application.Execution.Thread.Frame) o, (ObjectEncoderContext) ctx);
    }

  }

  /**
   * Encodes exception details: type and reason, frames, cause, overflow count and several
   * flag-like fields.
   */
  public static final class ExecutionExceptionEncoder implements ObjectEncoder {
    static final ExecutionExceptionEncoder INSTANCE = new ExecutionExceptionEncoder();

    private static final FieldDescriptor typeDescriptor = FieldDescriptor.of("type");
    private static final FieldDescriptor reasonDescriptor = FieldDescriptor.of("reason");
    private static final FieldDescriptor framesDescriptor = FieldDescriptor.of("frames");
    private static final FieldDescriptor causedByDescriptor = FieldDescriptor.of("causedBy");
    private static final FieldDescriptor overflowCountDescriptor = FieldDescriptor.of("overflowCount");
    private static final FieldDescriptor languageDescriptor = FieldDescriptor.of("language");
    private static final FieldDescriptor customDescriptor = FieldDescriptor.of("custom");
    private static final FieldDescriptor urgentDescriptor = FieldDescriptor.of("urgent");
    private static final FieldDescriptor quitAppDescriptor = FieldDescriptor.of("quitApp");

    private ExecutionExceptionEncoder() {
    }

    /**
     * Nine fields. frames is resolved through the registry like thread frames. causedBy is
     * resolved by its value's class, so a cause of a registered exception type is encoded by this
     * same class again, nesting until a cause is null or of another type.
     */
    public void encodeException(CrashAnalysisReport.Session.Event.Application.Execution.Exception exception, ObjectEncoderContext ctx) throws IOException {
      ctx.add(typeDescriptor, exception.getType());
      ctx.add(reasonDescriptor, exception.getReason());
      ctx.add(framesDescriptor, exception.getFrames());
      ctx.add(causedByDescriptor, exception.getCausedBy());
      ctx.add(overflowCountDescriptor, exception.getOverflowCount());
      ctx.add(languageDescriptor, exception.getLanguage());
      ctx.add(customDescriptor, exception.getCustom());
      ctx.add(urgentDescriptor, exception.getUrgent());
      ctx.add(quitAppDescriptor, exception.getQuitApp());
    }

    /**
     * Bridges the untyped encode call into encodeException.
     */
    @Override
    public void encode(Object o, Object ctx) throws IOException {
      encodeException((CrashAnalysisReport.Session.Event.Application.Execution.Exception) o, (ObjectEncoderContext) ctx);
    }

  }

  /**
   * Encodes exit information for a process.
   */
  public static final class ApplicationExitInfoEncoder implements ObjectEncoder {
    static final ApplicationExitInfoEncoder INSTANCE = new ApplicationExitInfoEncoder();

    /**
     * traceFile is also a key in AnrPayloadEncoder; each class owns its descriptor.
     */
    private static final FieldDescriptor pidDescriptor = FieldDescriptor.of("pid");
    private static final FieldDescriptor processNameDescriptor = FieldDescriptor.of("processName");
    private static final FieldDescriptor reasonCodeDescriptor = FieldDescriptor.of("reasonCode");
    private static final FieldDescriptor importanceDescriptor = FieldDescriptor.of("importance");
    private static final FieldDescriptor pssDescriptor = FieldDescriptor.of("pss");
    private static final FieldDescriptor rssDescriptor = FieldDescriptor.of("rss");
    private static final FieldDescriptor timestampDescriptor = FieldDescriptor.of("timestamp");
    private static final FieldDescriptor traceFileDescriptor = FieldDescriptor.of("traceFile");
    private static final FieldDescriptor buildIdMappingForArchDescriptor = FieldDescriptor.of("buildIdMappingForArch");

    private ApplicationExitInfoEncoder() {
    }

    /**
     * Nine fields. buildIdMappingForArch goes through BuildIdMappingEncoder when its value is of
     * that registered type. pid, pss, rss and timestamp are added exactly as their getters return
     * them.
     */
    public void encodeApplicationExitInfo(CrashAnalysisReport.ApplicationExitInfo applicationExitInfo, ObjectEncoderContext ctx) throws IOException {
      ctx.add(pidDescriptor, applicationExitInfo.getPid());
      ctx.add(processNameDescriptor, applicationExitInfo.getProcessName());
      ctx.add(reasonCodeDescriptor, applicationExitInfo.getReasonCode());
      ctx.add(importanceDescriptor, applicationExitInfo.getImportance());
      ctx.add(pssDescriptor, applicationExitInfo.getPss());
      ctx.add(rssDescriptor, applicationExitInfo.getRss());
      ctx.add(timestampDescriptor, applicationExitInfo.getTimestamp());
      ctx.add(traceFileDescriptor, applicationExitInfo.getTraceFile());
      ctx.add(buildIdMappingForArchDescriptor, applicationExitInfo.getBuildIdMappingForArch());
    }

    /**
     * Bridges the untyped encode call into encodeApplicationExitInfo.
     */
    @Override
    public void encode(Object o, Object ctx) throws IOException {
      encodeApplicationExitInfo((CrashAnalysisReport.ApplicationExitInfo) o, (ObjectEncoderContext) ctx);
    }

  }

  /**
   * Encodes one build id mapping entry: arch, libraryName and buildId.
   */
  public static final class BuildIdMappingEncoder implements ObjectEncoder {
    static final BuildIdMappingEncoder INSTANCE = new BuildIdMappingEncoder();

    private static final FieldDescriptor archDescriptor = FieldDescriptor.of("arch");
    private static final FieldDescriptor libraryNameDescriptor = FieldDescriptor.of("libraryName");
    private static final FieldDescriptor buildIdDescriptor = FieldDescriptor.of("buildId");

    private BuildIdMappingEncoder() {
    }

    /**
     * Three fields, in the same order as the descriptors above.
     */
    public void encodeBuildIdMapping(CrashAnalysisReport.ApplicationExitInfo.BuildIdMappingForArch buildIdMapping, ObjectEncoderContext ctx) throws IOException {
      ctx.add(archDescriptor, buildIdMapping.getArch());
      ctx.add(libraryNameDescriptor, buildIdMapping.getLibraryName());
      ctx.add(buildIdDescriptor, buildIdMapping.getBuildId());
    }

    /**
     * Bridges the untyped encode call into encodeBuildIdMapping.
     */
    @Override
    public void encode(Object o, Object ctx) throws IOException {
      encodeBuildIdMapping((CrashAnalysisReport.ApplicationExitInfo.BuildIdMappingForArch) o, (ObjectEncoderContext) ctx);
    }

  }

  /**
   * Encodes a file payload: the file entries plus orgId.
   */
  public static final class FilesPayloadEncoder implements ObjectEncoder {
    static final FilesPayloadEncoder INSTANCE = new FilesPayloadEncoder();

    private static final FieldDescriptor filesDescriptor = FieldDescriptor.of("files");
    private static final FieldDescriptor orgIdDescriptor = FieldDescriptor.of("orgId");

    private FilesPayloadEncoder() {
    }

    /**
     * files is handed to the context, which finds FilesPayloadFileEncoder for entries of the
     * registered File type. orgId follows it.
     */
    public void encodeFilesPayload(CrashAnalysisReport.FilesPayload payload, ObjectEncoderContext ctx) throws IOException {
      ctx.add(filesDescriptor, payload.getFiles());
      ctx.add(orgIdDescriptor, payload.getOrgId());
    }

    /**
     * Bridges the untyped encode call into encodeFilesPayload.
     */
    @Override
    public void encode(Object o, Object ctx) throws IOException {
      encodeFilesPayload((CrashAnalysisReport.FilesPayload) o, (ObjectEncoderContext) ctx);
    }

  }

  /**
   * Encodes one file entry as filename and contents.
   */
  public static final class FilesPayloadFileEncoder implements ObjectEncoder {
    static final FilesPayloadFileEncoder INSTANCE = new FilesPayloadFileEncoder();

    private static final FieldDescriptor filenameDescriptor = FieldDescriptor.of("filename");
    private static final FieldDescriptor contentsDescriptor = FieldDescriptor.of("contents");

    private FilesPayloadFileEncoder() {
    }

    /**
     * contents is passed as its getter returns it, with no conversion here.
     */
    public void encodeFile(CrashAnalysisReport.FilesPayload.File file, ObjectEncoderContext ctx) throws IOException {
      ctx.add(filenameDescriptor, file.getFilename());
      ctx.add(contentsDescriptor, file.getContents());
    }

    /**
     * Bridges the untyped encode call into encodeFile.
     */
    @Override
    public void encode(Object o, Object ctx) throws IOException {
      encodeFile((CrashAnalysisReport.FilesPayload.File) o, (ObjectEncoderContext) ctx);
    }

  }

  /**
   * Encodes a payload whose only field is traceFile.
   */
  public static final class AnrPayloadEncoder implements ObjectEncoder {
    static final AnrPayloadEncoder INSTANCE = new AnrPayloadEncoder();

    private static final FieldDescriptor traceFileDescriptor = FieldDescriptor.of("traceFile");

    private AnrPayloadEncoder() {
    }

    /**
     * One field, so an AnrPayload value appears in the output as an object holding just traceFile.
     */
    public void encodeAnrPayload(CrashAnalysisReport.AnrPayload anrPayload, ObjectEncoderContext ctx) throws IOException {
      ctx.add(traceFileDescriptor, anrPayload.getTraceFile());
    }

    /**
     * Bridges the untyped encode call into encodeAnrPayload.
     */
    @Override
    public void encode(Object o, Object ctx) throws IOException {
      encodeAnrPayload((CrashAnalysisReport.AnrPayload) o, (ObjectEncoderContext) ctx);
    }

  }

  /**
   * Encodes one key/value attribute.
   */
  public static final class CustomAttributeEncoder implements ObjectEncoder {
    static final CustomAttributeEncoder INSTANCE = new CustomAttributeEncoder();

    private static final FieldDescriptor keyDescriptor = FieldDescriptor.of("key");
    private static final FieldDescriptor valueDescriptor = FieldDescriptor.of("value");

    private CustomAttributeEncoder() {
    }

    /**
     * key first, then value, both passed unchanged; duplicate keys across attributes are not
     * detected here.
     */
    public void encodeCustomAttribute(CrashAnalysisReport.CustomAttribute customAttribute, ObjectEncoderContext ctx) throws IOException {
      ctx.add(keyDescriptor, customAttribute.getKey());
      ctx.add(valueDescriptor, customAttribute.getValue());
    }

    /**
     * Bridges the untyped encode call into encodeCustomAttribute.
     */
    @Override
    public void encode(Object o, Object ctx) throws IOException {
      encodeCustomAttribute((CrashAnalysisReport.CustomAttribute) o, (ObjectEncoderContext) ctx);
    }

  }

  /**
   * Encodes process details: name, pid, importance and the default-process flag.
   */
  public static final class ProcessDetailsEncoder implements ObjectEncoder {
    static final ProcessDetailsEncoder INSTANCE = new ProcessDetailsEncoder();

    private static final FieldDescriptor processNameDescriptor = FieldDescriptor.of("processName");
    private static final FieldDescriptor pidDescriptor = FieldDescriptor.of("pid");
    private static final FieldDescriptor importanceDescriptor = FieldDescriptor.of("importance");
    private static final FieldDescriptor defaultProcessDescriptor = FieldDescriptor.of("defaultProcess");

    private ProcessDetailsEncoder() {
    }

    /**
     * defaultProcess is read through the is-prefixed getter, but the key stays defaultProcess.
     */
    public void encodeProcessDetails(CrashAnalysisReport.Session.Event.Application.ProcessDetails details, ObjectEncoderContext ctx) throws IOException {
      ctx.add(processNameDescriptor, details.getProcessName());
      ctx.add(pidDescriptor, details.getPid());
      ctx.add(importanceDescriptor, details.getImportance());
      ctx.add(defaultProcessDescriptor, details.isDefaultProcess());
    }

    /**
     * Bridges the untyped encode call into encodeProcessDetails.
     */
    @Override
    public void encode(Object o, Object ctx) throws IOException {
      encodeProcessDetails((CrashAnalysisReport.Session.Event.Application.ProcessDetails) o, (ObjectEncoderContext) ctx);
    }

  }

  /**
   * Encodes the event-level device state, distinct from the report-level DeviceEncoder.
   */
  public static final class EventDeviceEncoder implements ObjectEncoder {
    static final EventDeviceEncoder INSTANCE = new EventDeviceEncoder();

    private static final FieldDescriptor batteryLevelDescriptor = FieldDescriptor.of("batteryLevel");
    private static final FieldDescriptor batteryVelocityDescriptor = FieldDescriptor.of("batteryVelocity");
    private static final FieldDescriptor proximityOnDescriptor = FieldDescriptor.of("proximityOn");
    private static final FieldDescriptor orientationDescriptor = FieldDescriptor.of("orientation");
    private static final FieldDescriptor ramUsedDescriptor = FieldDescriptor.of("ramUsed");
    private static final FieldDescriptor diskUsedDescriptor = FieldDescriptor.of("diskUsed");

    private EventDeviceEncoder() {
    }

    /**
     * Six fields. proximityOn comes from isProximityOn; the others from plain getters, in the
     * order listed.
     */
    public void encodeEventDevice(CrashAnalysisReport.Session.Event.Device device, ObjectEncoderContext ctx) throws IOException {
      ctx.add(batteryLevelDescriptor, device.getBatteryLevel());
      ctx.add(batteryVelocityDescriptor, device.getBatteryVelocity());
      ctx.add(proximityOnDescriptor, device.isProximityOn());
      ctx.add(orientationDescriptor, device.getOrientation());
      ctx.add(ramUsedDescriptor, device.getRamUsed());
      ctx.add(diskUsedDescriptor, device.getDiskUsed());
    }

    /**
     * Bridges the untyped encode call into encodeEventDevice.
     */
    @Override
    public void encode(Object o, Object ctx) throws IOException {
      encodeEventDevice((CrashAnalysisReport.Session.Event.Device) o, (ObjectEncoderContext) ctx);
    }

  }

  /**
   * Encodes an event's memory statistics, grouped as dalvik, native and other triples followed by
   * totals.
   */
  public static final class MemoryEncoder implements ObjectEncoder {
    static final MemoryEncoder INSTANCE = new MemoryEncoder();

    /**
     * Seventeen descriptors, each used exactly once in encodeMemory; adding a statistic needs a
     * descriptor here and an add call below.
     */
    private static final FieldDescriptor dalvikPrivateDirtyDescriptor = FieldDescriptor.of("dalvikPrivateDirty");
    private static final FieldDescriptor dalvikPssDescriptor = FieldDescriptor.of("dalvikPss");
    private static final FieldDescriptor dalvikSharedDirtyDescriptor = FieldDescriptor.of("dalvikSharedDirty");
    private static final FieldDescriptor nativePrivateDirtyDescriptor = FieldDescriptor.of("nativePrivateDirty");
    private static final FieldDescriptor nativePssDescriptor = FieldDescriptor.of("nativePss");
    private static final FieldDescriptor nativeSharedDirtyDescriptor = FieldDescriptor.of("nativeSharedDirty");
    private static final FieldDescriptor otherPrivateDirtyDescriptor = FieldDescriptor.of("otherPrivateDirty");
    private static final FieldDescriptor otherPssDescriptor = FieldDescriptor.of("otherPss");
    private static final FieldDescriptor otherSharedDirtyDescriptor = FieldDescriptor.of("otherSharedDirty");
    private static final FieldDescriptor memoryStatDescriptor = FieldDescriptor.of("memoryStat");
    private static final FieldDescriptor totalSwappablePssDescriptor = FieldDescriptor.of("totalSwappablePss");
    private static final FieldDescriptor totalSharedDirtyDescriptor = FieldDescriptor.of("totalSharedDirty");
    private static final FieldDescriptor totalSharedCleanDescriptor = FieldDescriptor.of("totalSharedClean");
    private static final FieldDescriptor totalPssDescriptor = FieldDescriptor.of("totalPss");
    private static final FieldDescriptor totalPrivateDirtyDescriptor = FieldDescriptor.of("totalPrivateDirty");
    private static final FieldDescriptor totalPrivateCleanDescriptor = FieldDescriptor.of("totalPrivateClean");
    private static final FieldDescriptor memInfoJsonDescriptor = FieldDescriptor.of("memInfoJson");

    private MemoryEncoder() {
    }

    /**
     * Adds the nine per-area values, then memoryStat, the six totals and memInfoJson. memInfoJson
     * is added like any other value, so whatever it holds is passed through without parsing here.
     */
    public void encodeMemory(CrashAnalysisReport.Session.Event.Memory memory, ObjectEncoderContext ctx) throws IOException {
      ctx.add(dalvikPrivateDirtyDescriptor, memory.getDalvikPrivateDirty());
      ctx.add(dalvikPssDescriptor, memory.getDalvikPss());
      ctx.add(dalvikSharedDirtyDescriptor, memory.getDalvikSharedDirty());
      ctx.add(nativePrivateDirtyDescriptor, memory.getNativePrivateDirty());
      ctx.add(nativePssDescriptor, memory.getNativePss());
      ctx.add(nativeSharedDirtyDescriptor, memory.getNativeSharedDirty());
      ctx.add(otherPrivateDirtyDescriptor, memory.getOtherPrivateDirty());
      ctx.add(otherPssDescriptor, memory.getOtherPss());
      ctx.add(otherSharedDirtyDescriptor, memory.getOtherSharedDirty());
      ctx.add(memoryStatDescriptor, memory.getMemoryStat());
      ctx.add(totalSwappablePssDescriptor, memory.getTotalSwappablePss());
      ctx.add(totalSharedDirtyDescriptor, memory.getTotalSharedDirty());
      ctx.add(totalSharedCleanDescriptor, memory.getTotalSharedClean());
      ctx.add(totalPssDescriptor, memory.getTotalPss());
      ctx.add(totalPrivateDirtyDescriptor, memory.getTotalPrivateDirty());
      ctx.add(totalPrivateCleanDescriptor, memory.getTotalPrivateClean());
      ctx.add(memInfoJsonDescriptor, memory.getMemInfoJson());
    }

    /**
     * Bridges the untyped encode call into encodeMemory.
     */
    @Override
    public void encode(Object o, Object ctx) throws IOException {
      encodeMemory((CrashAnalysisReport.Session.Event.Memory) o, (ObjectEncoderContext) ctx);
    }

  }

  /**
   * Encodes the rollout state wrapper.
   */
  public static final class RolloutsStateEncoder implements ObjectEncoder {
    static final RolloutsStateEncoder INSTANCE = new RolloutsStateEncoder();

    /**
     * The key is assignments, while the getter is getRolloutAssignments; the descriptor string
     * alone decides the output key.
     */
    private static final FieldDescriptor assignmentsDescriptor = FieldDescriptor.of("assignments");

    private RolloutsStateEncoder() {
    }

    /**
     * One field, whose value can reach RolloutAssignmentEncoder for entries of that registered
     * type.
     */
    public void encodeRolloutsState(CrashAnalysisReport.Session.Event.RolloutsState rolloutsState, ObjectEncoderContext ctx) throws IOException {
      ctx.add(assignmentsDescriptor, rolloutsState.getRolloutAssignments());
    }

    /**
     * Bridges the untyped encode call into encodeRolloutsState.
     */
    @Override
    public void encode(Object o, Object ctx) throws IOException {
      encodeRolloutsState((CrashAnalysisReport.Session.Event.RolloutsState) o, (ObjectEncoderContext) ctx);
    }

  }

  /**
   * Encodes one rollout assignment.
   */
  public static final class RolloutAssignmentEncoder implements ObjectEncoder {
    static final RolloutAssignmentEncoder INSTANCE = new RolloutAssignmentEncoder();

    private static final FieldDescriptor rolloutVariantDescriptor = FieldDescriptor.of("rolloutVariant");
    private static final FieldDescriptor parameterKeyDescriptor = FieldDescriptor.of("parameterKey");
    private static final FieldDescriptor parameterValueDescriptor = FieldDescriptor.of("parameterValue");
    private static final FieldDescriptor templateVersionDescriptor = FieldDescriptor.of("templateVersion");

    private RolloutAssignmentEncoder() {
    }

    /**
     * rolloutVariant is nested and goes through RolloutVariantEncoder when of that type; the
     * parameter key, parameter value and template version follow unchanged.
     */
    public void encodeRolloutAssignment(CrashAnalysisReport.Session.Event.RolloutAssignment assignment, ObjectEncoderContext ctx) throws IOException {
      ctx.add(rolloutVariantDescriptor, assignment.getRolloutVariant());
      ctx.add(parameterKeyDescriptor, assignment.getParameterKey());
      ctx.add(parameterValueDescriptor, assignment.getParameterValue());
      ctx.add(templateVersionDescriptor, assignment.getTemplateVersion());
    }

    /**
     * Bridges the untyped encode call into encodeRolloutAssignment.
     */
    @Override
    public void encode(Object o, Object ctx) throws IOException {
      encodeRolloutAssignment((CrashAnalysisReport.Session.Event.RolloutAssignment) o, (ObjectEncoderContext) ctx);
    }

  }

  /**
   * Encodes a rollout variant as rolloutId and variantId. It is the deepest type in the rollout
   * chain.
   */
  public static final class RolloutVariantEncoder implements ObjectEncoder {
    static final RolloutVariantEncoder INSTANCE = new RolloutVariantEncoder();

    private static final FieldDescriptor rolloutIdDescriptor = FieldDescriptor.of("rolloutId");
    private static final FieldDescriptor variantIdDescriptor = FieldDescriptor.of("variantId");

    private RolloutVariantEncoder() {
    }

    /**
     * Two plain fields and no nested objects, so encoding stops here.
     */
    public void encodeRolloutVariant(CrashAnalysisReport.Session.Event.RolloutAssignment.RolloutVariant rolloutVariant, ObjectEncoderContext ctx) throws IOException {
      ctx.add(rolloutIdDescriptor, rolloutVariant.getRolloutId());
      ctx.add(variantIdDescriptor, rolloutVariant.getVariantId());
    }

    /**
     * Bridges the untyped encode call into encodeRolloutVariant.
     */
    @Override
    public void encode(Object o, Object ctx) throws IOException {
      encodeRolloutVariant((CrashAnalysisReport.Session.Event.RolloutAssignment.RolloutVariant) o, (ObjectEncoderContext) ctx);
    }

  }

}
