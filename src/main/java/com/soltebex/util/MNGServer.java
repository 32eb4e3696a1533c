package com.soltebex.util;

import java.util.HashMap;
import java.util.List;

/** One entry of a placement's mediation list from the dispatcher: the adapter's name, its parameters and its sub-servers. */
public class MNGServer {

    private final String mAdapterName;
    private final HashMap<String, String> mParameter;
    private final List<MNGServer> mMngServers;

    public MNGServer(String adapterName, HashMap<String, String> parameter, List<MNGServer> mngServers) {
        mAdapterName = adapterName;
        mParameter = parameter;
        mMngServers = mngServers;
    }

    public String getAdapterName() {
        return mAdapterName;
    }

    public HashMap<String, String> getParameter() {
        return mParameter;
    }

    public List<MNGServer> getMngServers() {
        return mMngServers;
    }
}
