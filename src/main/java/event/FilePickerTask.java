package event;

/**
 * Posted on the EventBus by RouteModule.selectFile; MainActivity.onSelectEvent then opens the file picker.
 */
public class FilePickerTask {
}
