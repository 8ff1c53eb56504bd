package z7

/**
 * The observable that native listeners subscribe to.
 */
typealias a_2<T> = io.reactivex.rxjava3.core.Observable<T>
