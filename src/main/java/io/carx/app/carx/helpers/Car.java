/*
 * Holds one car's details as five public string fields set by the constructor; even the id is kept
 * as a string.
 */
package io.carx.app.carx.helpers;

public class Car {
    public String car_id, car, manufacturer, model, fuel;

    public Car(String car_id, String car, String manufacturer, String model, String fuel) {
        this.car_id = car_id;
        this.car = car;
        this.manufacturer = manufacturer;
        this.model = model;
        this.fuel = fuel;
    }
}
