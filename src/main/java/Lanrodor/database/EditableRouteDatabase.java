package Lanrodor.database;

/**
 * Marks a route database whose routes may be saved by the user.
 */
public interface EditableRouteDatabase {
}
