package Lanrodor.sync;

/**
 * A repository that reloads its content after a save.
 */
public interface RefreshableRepository {
	void refresh();
}
