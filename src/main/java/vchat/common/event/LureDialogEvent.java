package vchat.common.event;

/**
 * Asks the home screen to show the lure offer.
 */
public class LureDialogEvent {
}
