package javax.tv.service.navigation;

/**
 * Name of a user's list of favourite services.
 */
public interface FavoriteServicesName {

    String getName();
}
