/*
 * An accessory is a Family entry tagged with kind 2, filling the inherited id, name, image URL and
 * type id and adding a reference, a type label and a list of features.
 */
package com.norrono.motorola.model;

import java.util.ArrayList;

public class Accessory extends Family{

    private String ref;
    private String type;
    private ArrayList<Feature> features;

    public Accessory(int id, String name, String imageUrl, String ref, String type, int typeId) {
        this.id = id;
        this.name = name;
        this.imageUrl = imageUrl;
        this.ref = ref;
        this.type = type;
        this.typeId = typeId;
        setKind(2);
    }

    public String getRef(){
        return ref;
    }

    public String getType(){
        return type;
    }

    /**
     * The list is created on the first add, so getFeatures returns null until a feature has been
     * added.
     */
    public void addFeature(Feature feature) {
        if(features == null){
            features = new ArrayList<Feature>();
        }
        features.add(feature);
    }

    public ArrayList<Feature> getFeatures() {
        return features;
    }
}
