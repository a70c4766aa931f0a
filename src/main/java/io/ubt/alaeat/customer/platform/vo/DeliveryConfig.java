/*
 * Serializable, so it can travel in a Bundle or an intent extra. maximumRadius is a boxed Double
 * and may be null when the JSON omits it, while enable defaults to false.
 */
package io.ubt.alaeat.customer.platform.vo;

import java.io.Serializable;

/**
 * A store's delivery settings: whether it delivers, how far (metres) and through which upstream.
 */
public class DeliveryConfig implements Serializable {
    private boolean enable;
    private Double maximumRadius;
    private String upstreamType;

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public Double getMaximumRadius() {
        return maximumRadius;
    }

    public void setMaximumRadius(Double maximumRadius) {
        this.maximumRadius = maximumRadius;
    }

    public String getUpstreamType() {
        return upstreamType;
    }

    public void setUpstreamType(String upstreamType) {
        this.upstreamType = upstreamType;
    }
}
