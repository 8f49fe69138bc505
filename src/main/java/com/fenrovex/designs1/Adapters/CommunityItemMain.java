/*
 * A community list entry that adds an integer resource and an arbitrary payload object to
 * CommunityItem, and can be passed around as Serializable.
 */
package com.fenrovex.designs1.Adapters;

import com.fenrovex.designs1.Community.CommunityItem;

import java.io.Serializable;

public class CommunityItemMain extends CommunityItem implements Serializable {


    private int resource;
    public Object classObject;


    public CommunityItemMain(){

    }
    public CommunityItemMain(int type){
        super(type);
    }

    public int getResource() {
        return resource;
    }

    public void setResource(int resource) {
        this.resource = resource;
    }

    /**
     * Runs the superclass no-arg constructor, then sets id, resource, type and payload through
     * setters. Serializing succeeds only if classObject is null or itself serializable.
     */
    public CommunityItemMain(int viewType, int resource, String comm_name, Object classObject) {

        this.setId(comm_name);
        this.setResource(resource);
        this.setType(viewType);
        this.setClassObject(classObject);

    }

    public Object getClassObject() {
        return classObject;
    }

    public void setClassObject(Object classObject) {
        this.classObject = classObject;
    }
}
