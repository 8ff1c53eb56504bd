package c8

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.subjects.PublishSubject

/**
 * A publish subject: each value sent with [a] reaches the observers subscribed at that moment.
 */
class a_2<T : Any> private constructor(private val subject: PublishSubject<T>) : Observable<T>() {
    fun a(value: T) = subject.onNext(value)

    override fun subscribeActual(observer: Observer<in T>) = subject.subscribe(observer)

    companion object {
        @JvmStatic
        fun <T : Any> b(): a_2<T> = a_2(PublishSubject.create())
    }
}
