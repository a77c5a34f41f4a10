/*
 * Keys for the values a route to a web page carries.
 */
package vchat.common.web.route;

public enum RouteKeys {
    URL,
    DEFAULT_TITLE,
    USERAGENT,
    COOKIES
}
