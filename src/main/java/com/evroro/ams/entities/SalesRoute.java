package com.evroro.ams.entities;

import com.google.gson.annotations.SerializedName;

/**
 * A sales route; the route spinner shows its name.
 */
public class SalesRoute {
    @SerializedName("RouteID")
    private String routeID;
    @SerializedName("RouteName")
    private String routeName;

    /**
     * Built by Gson, or by hand through the setters.
     */
    public SalesRoute() {
    }

    public String getRouteID() {
        return routeID;
    }

    public void setRouteID(String routeID) {
        this.routeID = routeID;
    }

    public String getRouteName() {
        return routeName;
    }

    public void setRouteName(String routeName) {
        this.routeName = routeName;
    }

    /**
     * The route spinner shows this, so it must stay the name, not the ID.
     */
    @Override
    public String toString() {
        return routeName;
    }
}
