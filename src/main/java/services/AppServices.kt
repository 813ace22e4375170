package services

/**
 * The app's own services (channel, version): DramaApplication registers itself under this type
 * at start, and callers read the channel and version only once it is registered.
 */
interface AppServices
