package se.ixdazo.sportbladet.hockey;

import se.ixdazo.sportbladet.util.AbSportApplication;

/**
 * The hockey edition's application object, named in the manifest.
 */
public class AbHockeyApplication extends AbSportApplication {
}
