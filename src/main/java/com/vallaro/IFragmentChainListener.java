/*
 * Lets a component report which FragmentChainSingleton chain type it belongs to.
 */
package com.vallaro;

public interface IFragmentChainListener {
    FragmentChainSingleton.ChainType getChainType();
}
