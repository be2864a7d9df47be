/*
 * Stores gateways by their own Key and records in mCheck the 1-based order in which keys were
 * added, so a gateway can be fetched by position.
 */
package com.veltetix.parameters;

import java.util.HashMap;

public class ColGateway {

    public HashMap<String,ClsGateway> mGateway;
    public HashMap<Integer,String> mCheck;

    public ColGateway(){
        mGateway = new HashMap<String,ClsGateway>();
        mCheck = new HashMap<Integer,String>();
    }

    public ClsGateway add(ClsGateway item){
        String key;

        key = item.Key;
        mCheck.put((mGateway.size() + 1),key);
        mGateway.put(key,item);
        return mGateway.get(key);
    }

    public ClsGateway GetGatFromPosition(int i){
        String Key;
        ClsGateway gate;

        // Unknown positions, including 0, return an empty gateway instead of null.
        if (mCheck.get(i) == null)
            return new ClsGateway();

        Key = mCheck.get(i);
        gate = mGateway.get(Key);
        if (gate != null)
            return gate;
        return new ClsGateway();
    }

}
