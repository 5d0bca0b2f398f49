package ai.meldarix.sdk.api.interfaces.base;

/**
 * The base listener interface of MeldarixSDK.
 */
public interface IBaseMeldarixListener{
}
