// Stand-in for the OneWay SDK's error kinds, reported through a listener's onSdkError.
package mobi.oneway.export.enums;

public enum OnewaySdkError {
    NOT_CONFIGURED,
    NO_FILL
}
