package vchat.common.event;

/**
 * The ad settings were loaded.
 */
public class GotAdsEvent {
}
