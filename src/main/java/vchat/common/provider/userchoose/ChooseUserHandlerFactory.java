package vchat.common.provider.userchoose;

import vchat.common.entity.TransmitResourceBean;

/**
 * The handler for what is forwarded: a text, or a group's card.
 */
public class ChooseUserHandlerFactory {

    public static IUserChooseHandler getHandler(TransmitResourceBean resource) {
        if (resource == null || resource.localResource == null) {
            return null;
        }
        if (resource.localResource.textLocal != null) {
            return new ForwardMessageHandler();
        }
        return resource.localResource.groupId > 0 ? new ForwardMessageHandler() : null;
    }
}
