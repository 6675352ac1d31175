package fr.sysato.kiwhipass.android.ui.listeners;

import fr.sysato.kiwhipass.android.backend.model.Card;

/**
 * Card callback: success or error, plus session-expired and request-started notices.
 */
public interface CardInfoListener extends GenericUpdatedListener<Card> {

    public void onSessionExpired();

    public void onRequestStarted();
}
