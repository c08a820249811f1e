package cn.norrovia.base.adv;

/**
 * Keeps the native ad loaders of the ad objects, one per ad key.
 */
public class NativeAdvManager {
}
