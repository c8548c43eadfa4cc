// Stand-in for the OneWay SDK's way an ad was closed.
package mobi.oneway.export.enums;

public enum OnewayAdCloseType {
    COMPLETED
}
