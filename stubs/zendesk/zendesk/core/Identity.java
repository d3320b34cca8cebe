// Stand-in for the Zendesk Support SDK (not on Maven Central): who the help-centre user is.
package zendesk.core;

public interface Identity {
}
