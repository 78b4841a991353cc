package com.vallaro;

import com.vallaro.activity.NavigationPoint;

/**
 * Process-wide holder of the active fragment chain and the point to open when that chain
 * continues. The instance is created eagerly, so getInstance never returns null.
 */
public class FragmentChainSingleton {

    public enum ChainType{
        ADDRESS_CHOOSE,
        MAKE_ORDER
    }

    private static FragmentChainSingleton instance = new FragmentChainSingleton();

    private NavigationPoint nextLaunchedFragment;

    private FragmentChainSingleton(){ }

    public static FragmentChainSingleton getInstance(){
        return instance;
    }

    /**
     * Null means no chain is active.
     */
    private ChainType currentChainType = null;

    public ChainType getCurrentChainType(){
        return currentChainType;
    }

    /**
     *
     * @param type - the current chain type
     * @param fragment - the fragment we should go to if we use the chain
     */
    public void setCurrentChainType(ChainType type, NavigationPoint fragment){
        // Both fields are replaced on every call, so a type is never kept alongside a stale
        // target.
        currentChainType = type;
        nextLaunchedFragment = fragment;
    }

    public NavigationPoint getNextLaunchedFragment() {
        return nextLaunchedFragment;
    }

}
