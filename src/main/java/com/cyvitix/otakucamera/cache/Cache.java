package com.cyvitix.otakucamera.cache;

/**
 * キャッシュシステムのインターフェースです。
 * オブジェクトはキーとセットで管理されます。
 * キーと紐づけるオブジェクトがかぶることもあるでしょう。
 * 2つのキーに同じオブジェクトをセットで管理させたい場合は、Setを渡して、Setで判定することを推奨します。
 */
public interface Cache<T> {

    /**
     * 指定したキーからオブジェクトを取得します。
     * @param key オブジェクトを特定するキーです。
     * @return キーに対するオブジェクトが存在すればそれを取得します。存在しなければnullを返して下さい。
     */
    public T get(String key);

    /**
     * キーとオブジェクトを紐づけます。
     * @param key オブジェクトを特定するキーです。
     * @param obj オブジェクトです。nullの場合、キャッシュの実装によっては、そのキーと結びつけることができない場合があります。
     * @param maxAge オブジェクトをキャッシュに保持する最大期間をミリ秒で指定します。最大期間を過ぎるとget時にキーは紐づかずnullを返すようにして下さい。
     */
    public void set(String key, T obj, long maxAge);

    /**
     * キャッシュしている全てのオブジェクトを削除します。
     */
    public void clear();
}
