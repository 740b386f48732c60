package ru.calbeto.monitor.message;

/**
 * Интерфейс для классов в пакете, которые можно использовать как данные для сообщений
 */
public interface Payload {

}
