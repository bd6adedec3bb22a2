/*
 * Implementations list the offered languages, select one by name or fall back to a default, and
 * report the current language.
 */
package org.davic.media;

import javax.media.Control;

/**
 * Selects the language of a stream.
 */
public interface LanguageControl extends Control {

    String[] listAvailableLanguages();

    void selectLanguage(String language) throws LanguageNotAvailableException, NotAuthorizedException;

    String getCurrentLanguage();

    String selectDefaultLanguage() throws NotAuthorizedException;
}
