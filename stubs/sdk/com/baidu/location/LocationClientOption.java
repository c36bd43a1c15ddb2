// Stand-in for the Baidu Location SDK: the settings of a location request. The stand-in
// LocationClient reports its one configured fix whatever the settings, so none are kept.
package com.baidu.location;

public class LocationClientOption {

    public void setLocationMode(LocationMode mode) {
    }

    public void setCoorType(String coorType) {
    }

    public void setProdName(String prodName) {
    }

    public void setScanSpan(int scanSpan) {
    }

    public void setIsNeedAddress(boolean isNeedAddress) {
    }

    public enum LocationMode {
        Hight_Accuracy
    }
}
