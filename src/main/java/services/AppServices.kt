package services

/**
 * The app's services as one registered object. Callers only look it up: build values such as
 * app_version and channel are reported once it is registered.
 */
interface AppServices
