// Stand-in for the Smooch (Sunshine Conversations) SDK: the integration settings.
package io.smooch.core;

/**
 * Keeps only the integration id and file-provider authorities; Smooch's Settings holds more.
 */
public class Settings {

    private final String integrationId;
    private String fileProviderAuthorities;

    public Settings(String integrationId) {
        this.integrationId = integrationId;
    }

    public String getIntegrationId() {
        return integrationId;
    }

    public String getFileProviderAuthorities() {
        return fileProviderAuthorities;
    }

    public void setFileProviderAuthorities(String fileProviderAuthorities) {
        this.fileProviderAuthorities = fileProviderAuthorities;
    }
}
