package event;

/**
 * Posted on the EventBus by RouteModule.startInit; MainActivity.onInitEvent then starts the services.
 */
public class InitTask {
}
