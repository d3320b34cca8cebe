// Stand-in for the Zendesk Support SDK (not on Maven Central): the settings of one help-centre screen.
package zendesk.configurations;

public interface Configuration {
}
