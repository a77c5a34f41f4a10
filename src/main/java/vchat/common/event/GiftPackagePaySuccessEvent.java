package vchat.common.event;

/**
 * Posted when a gift package was paid on the H5 pay page.
 */
public class GiftPackagePaySuccessEvent {
}
